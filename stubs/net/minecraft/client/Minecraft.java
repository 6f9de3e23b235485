// Stand-in for the Minecraft client, which no registry here serves, and the types reached through it.
package net.minecraft.client;

import java.util.Optional;

import net.minecraft.client.player.LocalPlayer;

public final class Minecraft {
  public LocalPlayer player;
  public Level level;
  public int fps;

  public int getFps() { return fps; }

  public record Level(ResourceKey dimension, ResourceKey biome) {
    /**
     * Ignores pos; one biome for the whole level.
     */
    public Holder getBiome(BlockPos pos) { return new Holder(biome); }
  }

  public record Holder(ResourceKey key) {
    public Optional<ResourceKey> unwrapKey() { return Optional.of(key); }
  }

  public record ResourceKey(Identifier identifier) {
    public ResourceKey(String path) { this(new Identifier(path)); }
  }

  public record Identifier(String getPath) {}

  public record BlockPos(int x, int y, int z) {}

  public record Direction(String getName) {}
}
