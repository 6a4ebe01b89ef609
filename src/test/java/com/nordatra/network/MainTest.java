package com.nordatra.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/**
 * Runs Main against a receiver on loopback.
 */
public class MainTest
{
	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	/**
	 * Starts Main on a daemon thread, so the sender thread it starts is a daemon too, and
	 * returns a receiver for its datagrams. The receiver stays open while the sender goes on,
	 * so that its port is not handed to another test.
	 */
	static DatagramSocket startMain(final String... srcArgs) throws Exception
	{
		DatagramSocket receiver = new DatagramSocket(0, LOOPBACK);
		receiver.setSoTimeout(5000);
		String[] args = new String[2 + srcArgs.length];
		args[0] = "127.0.0.1";
		args[1] = String.valueOf(receiver.getLocalPort());
		System.arraycopy(srcArgs, 0, args, 2, srcArgs.length);
		Thread main = new Thread(() ->
		{
			try
			{
				Main.main(args);
			}
			catch(Exception e)
			{
				// the receive below fails on its timeout
			}
		});
		main.setDaemon(true);
		main.start();
		return receiver;
	}

	static DatagramPacket receive(final DatagramSocket receiver) throws Exception
	{
		DatagramPacket packet = new DatagramPacket(new byte[1000], 1000);
		receiver.receive(packet);
		return packet;
	}

	static int freePort() throws Exception
	{
		try(DatagramSocket socket = new DatagramSocket(0, LOOPBACK))
		{
			return socket.getLocalPort();
		}
	}

	@Test
	public void sendsZeroPacketsFromGivenSourceOnAndOn() throws Exception
	{
		int srcPort = freePort();
		DatagramSocket receiver = startMain("127.0.0.1", String.valueOf(srcPort));
		for(int i = 0; i < 2; i++)
		{
			DatagramPacket packet = receive(receiver);
			assertEquals(LOOPBACK, packet.getAddress());
			assertEquals(srcPort, packet.getPort());
			assertEquals(150, packet.getLength());
			assertArrayEquals(new byte[1000], packet.getData());
		}
	}

	@Test
	public void defaultsSourcePort() throws Exception
	{
		assertEquals(15432, receive(startMain()).getPort());
	}

	@Test
	public void needsDestinationAddressAndPort()
	{
		Exception e = assertThrows(IllegalArgumentException.class, () -> Main.main(new String[] {"127.0.0.1"}));
		assertEquals("Not enough argument.", e.getMessage());
	}
}
