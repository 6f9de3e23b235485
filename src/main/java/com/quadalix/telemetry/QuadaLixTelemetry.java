/*
 * Collects the local player's frame rate, block position, facing, dimension and biome on every
 * tenth client tick and sends them two ways. A pipe-separated UDP packet goes to port 4210 at the
 * resolved host, at the loopback address and at each broadcast address of every interface that is
 * up and not loopback. The same values also go as a query string in a GET request on one daemon
 * worker thread. An atomic flag keeps at most one request pending, and ticks that find one running
 * skip HTTP. Network errors are swallowed.
 */
package com.quadalix.telemetry;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class QuadaLixTelemetry implements ClientModInitializer {
  private DatagramSocket socket;
  private InetAddress quadaLix;
  private int ticks;
  /**
   * A single daemon worker keeps the blocking HTTP call off the client thread and never keeps the
   * JVM alive at exit.
   */
  private final ExecutorService http = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "QuadaLix telemetry");
    thread.setDaemon(true);
    return thread;
  });
  /**
   * This flag is set when a request is submitted and cleared in the worker's finally block, so a
   * failed request still frees the slot.
   */
  private final AtomicBoolean requestInFlight = new AtomicBoolean();

  @Override
  public void onInitializeClient() {
    try {
      // If the constructor throws, socket stays null and onTick returns before any sending.
      socket = new DatagramSocket();
      socket.setBroadcast(true);
      // If this lookup fails, the socket stays open and quadaLix stays null, so UDP still reaches
      // loopback and broadcast addresses.
      quadaLix = InetAddress.getByName("quadalix.localdomain");
    } catch (Exception exception) {
      System.err.println("[QuadaLix] Could not open telemetry socket: " + exception.getMessage());
    }
    ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
    System.out.println("[QuadaLix] Telemetry mod active on UDP 4210");
  }

  private void onTick(Minecraft minecraft) {
    if (++ticks < 10) return; // Send telemetry every 10th client tick.
    ticks = 0;

    LocalPlayer player = minecraft.player;
    // These checks run after the counter reset, so a tick without a world still waits another ten
    // ticks.
    if (socket == null || player == null || minecraft.level == null) return;

    String dimension = minecraft.level.dimension().identifier().getPath();
    String biome = minecraft.level.getBiome(player.blockPosition()).unwrapKey()
        .map(key -> key.identifier().getPath()).orElse("unknown");
    // For example, 60 fps at 10, 64, -5 facing north in the overworld plains gives
    // MC|60|10|64|-5|north|overworld|plains.
    String payload = String.join("|", "MC", Integer.toString(minecraft.getFps()),
        Integer.toString(player.getBlockX()), Integer.toString(player.getBlockY()),
        Integer.toString(player.getBlockZ()), clean(player.getDirection().getName()), clean(dimension),
        clean(biome));

    byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
    String query = "fps=" + minecraft.getFps() + "&x=" + player.getBlockX()
        + "&y=" + player.getBlockY() + "&z=" + player.getBlockZ()
        + "&dir=" + encode(player.getDirection().getName())
        + "&dim=" + encode(dimension) + "&biome=" + encode(biome);
    if (requestInFlight.compareAndSet(false, true)) http.execute(() -> { try { sendHttp(query); } finally { requestInFlight.set(false); } });
    if (quadaLix != null) send(bytes, quadaLix);
    send(bytes, InetAddress.getLoopbackAddress());
    try {
      for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        if (!network.isUp() || network.isLoopback()) continue;
        for (InterfaceAddress address : network.getInterfaceAddresses()) {
          if (address.getBroadcast() != null) send(bytes, address.getBroadcast());
        }
      }
    } catch (Exception ignored) {}
  }

  private static String clean(String value) {
    // Replacing the field separator stops a value from splitting into extra payload fields.
    return value.replace('|', '-');
  }

  private void send(byte[] bytes, InetAddress address) {
    try { socket.send(new DatagramPacket(bytes, bytes.length, address, 4210)); }
    catch (Exception ignored) {}
  }

  private void sendHttp(String query) {
    try {
      // The host is resolved again for each request, independently of quadaLix, so HTTP is still
      // tried when the UDP lookup failed.
      HttpURLConnection connection = (HttpURLConnection) URI.create("http://quadalix.localdomain/api/minecraft?" + query).toURL().openConnection();
      connection.setConnectTimeout(800);
      connection.setReadTimeout(800);
      connection.setRequestMethod("GET");
      // Asking for the response code is what sends the request; the body is never read.
      connection.getResponseCode();
      connection.disconnect();
    } catch (Exception ignored) {
    }
  }

  private static String encode(String value) {
    // Pipes are replaced before URL encoding, so the UDP and HTTP outputs carry the same text.
    return URLEncoder.encode(clean(value), StandardCharsets.UTF_8);
  }
}
