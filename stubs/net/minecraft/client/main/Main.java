// Stand-in for the game as Fabric Loader launches it: starts each client entrypoint in fabric.mod.json,
// then plays from standard input. Each line `x y z facing dimension biome fps` is what the game shows
// for the next 10 client ticks; a blank line is the title screen.
package net.minecraft.client.main;

import static java.lang.Integer.parseInt;

import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class Main {
  public static void main(String[] args) throws Exception {
    String mod = new String(Main.class.getResourceAsStream("/fabric.mod.json").readAllBytes(), StandardCharsets.UTF_8);
    Matcher client = Pattern.compile("\"client\"\\s*:\\s*\\[([^]]*)]").matcher(mod);
    client.find();
    for (Matcher name = Pattern.compile("\"(.+?)\"").matcher(client.group(1)); name.find(); ) {
      ((ClientModInitializer) Class.forName(name.group(1)).getDeclaredConstructor().newInstance()).onInitializeClient();
    }
    Minecraft minecraft = new Minecraft();
    for (Scanner input = new Scanner(System.in); input.hasNextLine(); ) {
      String[] shown = input.nextLine().trim().split("\\s+");
      boolean inWorld = !shown[0].isEmpty();
      minecraft.player = inWorld ? new LocalPlayer(parseInt(shown[0]), parseInt(shown[1]), parseInt(shown[2]),
          new Minecraft.Direction(shown[3])) : null;
      minecraft.level = inWorld ? new Minecraft.Level(new Minecraft.ResourceKey(shown[4]),
          new Minecraft.ResourceKey(shown[5])) : null;
      minecraft.fps = inWorld ? parseInt(shown[6]) : 0;
      for (int tick = 0; tick < 10; tick++) {
        ClientTickEvents.END_CLIENT_TICK.fire(minecraft);
        Thread.sleep(50);
      }
    }
  }
}
