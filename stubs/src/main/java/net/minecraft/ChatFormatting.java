// Stand-in for Minecraft 1.20.1's ChatFormatting: the text styles the mod uses.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_GRAY, GRAY, WHITE, RED, GOLD, YELLOW, GREEN, AQUA, BOLD, ITALIC
}
