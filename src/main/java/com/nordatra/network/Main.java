package com.nordatra.network;

import java.io.IOException;

/**
 * Main program
 */
public class Main
{

	/**
	 * Main entry
	 */
	public static void main(final String[] args) throws IOException, InterruptedException
	{
		// Arguments: destination address and port, then optional source address and port.
		if(args.length < 2)
		{
			throw new IllegalArgumentException("Not enough argument.");
		}

		String srcIpAddress = null;
		Integer srcPort = null;
		String dstIpAddress = args[0];
		Integer dstPort = Integer.valueOf(args[1]);
		if(args.length >= 3)
		{
			srcIpAddress = args[2];
		}
		// The source port is read only with exactly four arguments.
		if(args.length == 4)
		{
			srcPort = Integer.valueOf(args[3]);
		}
		Thread senderThread = new Thread(new Sender(dstIpAddress, dstPort, srcIpAddress, srcPort));
		senderThread.start();
		senderThread.join();
	}
}
