// Stand-in for Forge 47's ModContainer: one loaded mod, its mods.toml entry, its files and its MOD bus.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final String logoFile;
    private final Path root;
    private final IEventBus modBus = IEventBus.create();

    public ModContainer(String modId, String logoFile, Path root) {
        this.modId = modId;
        this.logoFile = logoFile;
        this.root = root;
    }

    public String getModId() {
        return modId;
    }

    public Path getRoot() {
        return root;
    }

    public IEventBus getEventBus() {
        return modBus;
    }

    /**
     * Builds a fresh IModInfo on each call, whereas Forge's container returns the single one it
     * holds.
     */
    public IModInfo getModInfo() {
        return new IModInfo() {
            @Override
            public Optional<String> getLogoFile() {
                return Optional.ofNullable(logoFile);
            }

            @Override
            public IModFileInfo getOwningFile() {
                return () -> path -> root.resolve(String.join("/", path));
            }
        };
    }
}
