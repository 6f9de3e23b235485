// Stand-in for the Minecraft client's player, which no registry here serves.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft.BlockPos;
import net.minecraft.client.Minecraft.Direction;

public record LocalPlayer(int getBlockX, int getBlockY, int getBlockZ, Direction getDirection) {
  public BlockPos blockPosition() { return new BlockPos(getBlockX, getBlockY, getBlockZ); }
}
