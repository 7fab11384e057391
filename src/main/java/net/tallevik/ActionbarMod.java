/*
 * Mod entry class: construction registers the instance on the Forge event bus and logs that
 * loading finished.
 */
package net.tallevik;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("actionbar")
public class ActionbarMod {
    public static final Logger LOGGER = LogManager.getLogger(ActionbarMod.class);
    public static final String MODID = "actionbar";

    public ActionbarMod() {
        // Registriert den Mod auf dem Forge EVENT_BUS
        MinecraftForge.EVENT_BUS.register(this);
        
        LOGGER.info("Actionbar Mod erfolgreich geladen! (Standalone Frontend)");
    }
}
