/*
 * Drives the telemetry client through end-of-tick events and checks what it sends. Every tenth
 * tick in a world should send one pipe-separated UDP payload to port 4210 and one GET query to
 * /api/minecraft on port 80, both on loopback. One shared Minecraft instance is changed between
 * batches of ticks. Once the player is null, ten more ticks must send nothing.
 */
package com.quadalix.telemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.Test;

class QuadaLixTelemetryTest {
  private final Minecraft minecraft = new Minecraft();

  @Test
  void sendsEveryTenthTickInAWorldOverUdpAndHttp() throws Exception {
    BlockingQueue<String> queries = new LinkedBlockingQueue<>();
    // Backlog 0 lets the system pick its default queue length.
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
    http.createContext("/api/minecraft", exchange -> {
      queries.add(exchange.getRequestURI().getRawQuery());
      // Length -1 sends a 204 with no body.
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    http.start();
    try (DatagramSocket udp = new DatagramSocket(4210, InetAddress.getLoopbackAddress())) {
      // After 500 ms, a missing packet becomes a SocketTimeoutException, which is how the asserts
      // see silence.
      udp.setSoTimeout(500);
      new QuadaLixTelemetry().onInitializeClient();
      minecraft.player = new LocalPlayer(10, 64, -3, new Minecraft.Direction("north"));
      minecraft.level = new Minecraft.Level(new Minecraft.ResourceKey("overworld"),
          new Minecraft.ResourceKey("dark|forest"));
      minecraft.fps = 60;
      // Nine ticks must stay silent; the tenth, below, is the first send.
      ticks(9);
      assertThrows(SocketTimeoutException.class, () -> receive(udp));
      ticks(1);
      // quadalix.localdomain points at loopback here, so the payload arrives twice.
      String payload = "MC|60|10|64|-3|north|overworld|dark-forest";
      assertEquals(payload, receive(udp));
      assertEquals(payload, receive(udp));
      assertEquals("fps=60&x=10&y=64&z=-3&dir=north&dim=overworld&biome=dark-forest",
          queries.poll(2, TimeUnit.SECONDS));
      minecraft.player = null;
      // Ten ticks would reach a send tick, so silence shows a null player stops sending.
      ticks(10);
      assertThrows(SocketTimeoutException.class, () -> receive(udp));
      assertNull(queries.poll());
    }
  }

  private void ticks(int count) {
    for (int tick = 0; tick < count; tick++) ClientTickEvents.END_CLIENT_TICK.fire(minecraft);
  }

  private static String receive(DatagramSocket udp) throws Exception {
    // Any datagram over 256 bytes would be cut short.
    DatagramPacket packet = new DatagramPacket(new byte[256], 256);
    udp.receive(packet);
    return new String(packet.getData(), 0, packet.getLength());
  }
}
