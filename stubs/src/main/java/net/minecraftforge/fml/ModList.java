// Stand-in for Forge 47's ModList: the loaded mods by id.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<ModContainer> mods = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void add(ModContainer mod) {
        mods.add(mod);
    }

    /**
     * Forge's getMods gives the mods' IModInfo entries, not their containers.
     */
    public List<ModContainer> getMods() {
        return mods;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst();
    }
}
