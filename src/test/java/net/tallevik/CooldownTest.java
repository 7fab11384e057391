/*
 * Boots once with a provider that answers a cooldown of 7 for "api:b" and 0 for every other id. It
 * then checks how external cooldowns, counted in ticks, are read back as seconds and which source
 * wins.
 */
package net.tallevik;

import static net.tallevik.Client.run;
import static net.tallevik.features.ActionSystem.getActionCooldown;
import static net.tallevik.features.ActionSystem.setExternalCooldown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import net.tallevik.features.ActionSystem;

/** Show cooldowns set by other mods. */
class CooldownTest {
    @BeforeAll
    static void start() throws Exception {
        Client.boot();
        // The icon and tooltip functions return null, so only the cooldown function matters here.
        Client.provide(id -> null, (id, level) -> null, id -> id.equals("api:b") ? 7 : 0);
        run("join");
    }

    @Test
    @Order(1)
    void ticksBecomeSecondsLeftUntilTheCooldownExpires() {
        // Worked values: 45 ticks read as 3. After 6 ticks, 39 remain and read as 2. After 39
        // more, nothing remains, the read gives 0 and the entry leaves COOLDOWN_EXPIRY_MAP.
        setExternalCooldown("api:a", 45);
        assertEquals(3, getActionCooldown("api:a"));
        run("tick 6");
        assertEquals(2, getActionCooldown("api:a"));
        run("tick 39");
        assertEquals(0, getActionCooldown("api:a"));
        assertFalse(ActionSystem.COOLDOWN_EXPIRY_MAP.containsKey("api:a"));
    }

    @Test
    @Order(2)
    void zeroClearsAndAProviderAnswersWhenNoneIsSetLocally() {
        // Setting 0 right after 100 clears the entry instead of storing a zero.
        setExternalCooldown("api:a", 100);
        setExternalCooldown("api:a", 0);
        assertEquals(0, getActionCooldown("api:a"));
        // With nothing set locally, "api:b" reads the provider's 7. Once 20 ticks are set locally,
        // that value wins and reads as 2.
        assertEquals(7, getActionCooldown("api:b"));
        setExternalCooldown("api:b", 20);
        assertEquals(2, getActionCooldown("api:b"));
    }
}
