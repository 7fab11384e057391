// Stand-in for Forge 47's IModInfo: a mod's entry in mods.toml.
package net.minecraftforge.forgespi.language;

import java.util.Optional;

public interface IModInfo {
    Optional<String> getLogoFile();

    IModFileInfo getOwningFile();
}
