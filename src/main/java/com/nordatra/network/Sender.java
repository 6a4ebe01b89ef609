package com.nordatra.network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Enumeration;

//*****************************************************************************
/**
 * Sends a fixed-size UDP packet to the destination once per second.
 */
public class Sender implements Runnable
//*****************************************************************************
{
	private DatagramSocket socket;
	private InetAddress dstAddress;
	private Integer dstPort;
	private InetAddress srcAddress;
	private Integer srcPort;
	
	public Sender(final String destIp, final Integer destPort, final String srcIp, final Integer srcPort) throws IOException
	{
		this.dstAddress = InetAddress.getByName(destIp);
		this.dstPort = destPort;
		this.srcAddress = srcIp == null ? null : InetAddress.getByName(srcIp);
		this.srcPort = srcPort;
		// Binding here means construction fails if the local address or port cannot be taken.
		bind();
	}

	private void bind() throws IOException
	{
		if(srcAddress == null)
		{
			// Pick the first IPv4 address of the first "eth" interface that has one
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while(networkInterfaces.hasMoreElements())
			{
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				if(networkInterface.getName().toLowerCase().startsWith("eth"))
				{
					Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
					while(inetAddresses.hasMoreElements())
					{
						InetAddress inetAddress = inetAddresses.nextElement();
						// Four address bytes means IPv4; IPv6 addresses are skipped.
						if(inetAddress.getAddress().length != 4)
						{
							continue;
						}
						System.out.println("InetAddress = " + inetAddress.getHostAddress());
						srcAddress = inetAddress;
						break;
					}
				}
				// Stops scanning further interfaces once one address is found; if none matches,
				// srcAddress stays null and the socket binds to the wildcard address.
				if(srcAddress != null)
				{
					break;
				}
			}
		}

		if(srcPort == null)
		{
			// Default local port when none is given.
			srcPort = 15432;
		}

		SocketAddress socketAddress = new InetSocketAddress(srcAddress, srcPort);
		// Reuse only takes effect when requested before binding.
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(socketAddress);
		socket.setBroadcast(false);
	}

	public void setSendSockerBuffersize(final int size) throws SocketException
	{
		// Negative sizes and an unbound socket leave the setting unchanged.
		if(size >= 0 && socket != null)
		{
			socket.setSendBufferSize(size);
		}
	}

	public void setSocketTimeout(final int timeout) throws SocketException
	{
		if(timeout >= 0 && socket != null)
		{
			socket.setSoTimeout(timeout);
		}
	}

	public void send(final byte[] data) throws IOException
	{
		DatagramPacket packet = new DatagramPacket(data, data.length, dstAddress, dstPort);
		System.out.println("Send timestamp = " + System.currentTimeMillis() + ", packet = " + dstAddress.getHostAddress() + ", len = " + data.length);
		socket.send(packet);
	}

	public void close()
	{
		socket.close();
	}

	@Override
	public void run()
	{
		while(!Thread.currentThread().isInterrupted())
		{
			// Each packet is 150 zero bytes.
			byte[] data = new byte[150];
			try
			{
				send(data);
			}
			catch(IOException e)
			{
				// send failures are ignored; the next packet is tried after the pause
			}

			try
			{
				Thread.sleep(1000l);
			}
			catch(InterruptedException e)
			{
				// Restores the interrupt flag cleared by sleep, so the loop condition sees it and
				// the thread exits.
				Thread.currentThread().interrupt();
			}
		}
	}
}
