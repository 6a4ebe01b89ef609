package com.nordatra.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Uses Sender as a caller would.
 */
public class SenderTest
{
	@Test
	public void sendsCallerBytes() throws Exception
	{
		try(DatagramSocket receiver = new DatagramSocket(0, MainTest.LOOPBACK))
		{
			receiver.setSoTimeout(5000);
			Sender sender = new Sender("127.0.0.1", receiver.getLocalPort(), "127.0.0.1", 0);
			byte[] data = {1, 2, 3, 4, 5};
			sender.send(data);
			DatagramPacket packet = MainTest.receive(receiver);
			assertArrayEquals(data, Arrays.copyOf(packet.getData(), packet.getLength()));
			sender.close();
		}
	}

	@Test
	public void takenSourceFailsUntilClosed() throws Exception
	{
		int srcPort = MainTest.freePort();
		DatagramSocket other = new DatagramSocket(srcPort, MainTest.LOOPBACK);
		assertThrows(IOException.class, () -> new Sender("127.0.0.1", 9, "127.0.0.1", srcPort));
		other.close();
		// Senders ask for address reuse, so a second one shares the port.
		Sender first = new Sender("127.0.0.1", 9, "127.0.0.1", srcPort);
		new Sender("127.0.0.1", 9, "127.0.0.1", srcPort).close();
		first.close();
	}

	@Test
	public void ignoresNegativeSocketSettings() throws Exception
	{
		Sender sender = new Sender("127.0.0.1", 9, "127.0.0.1", 0);
		Field field = Sender.class.getDeclaredField("socket");
		field.setAccessible(true);
		DatagramSocket socket = (DatagramSocket) field.get(sender);
		int bufferSize = socket.getSendBufferSize();
		sender.setSendSockerBuffersize(-1);
		sender.setSocketTimeout(-1);
		assertEquals(bufferSize, socket.getSendBufferSize());
		sender.setSendSockerBuffersize(4096);
		sender.setSocketTimeout(250);
		assertNotEquals(bufferSize, socket.getSendBufferSize());
		assertEquals(250, socket.getSoTimeout());
		sender.close();
	}
}
