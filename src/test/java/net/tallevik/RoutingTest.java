/*
 * Boots once with the API gatherer and three trigger handlers. It checks how the slots fill and
 * which conflicting keys are moved, how a press on an action key reaches the handlers, and which
 * events refresh the found actions. The tests run in order and share the fired list.
 */
package net.tallevik;

import static net.tallevik.Client.DASH;
import static net.tallevik.Client.FIREBALL;
import static net.tallevik.Client.GLIDE;
import static net.tallevik.Client.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.ResourceLocation;
import net.tallevik.features.ActionSystem;
import net.tallevik.testmod.TestMod;

/** Take over conflicting keys and fill the slots, fire a slot. */
class RoutingTest {
    /**
     * Each handler appends a line, so the list records which handlers were asked and in what
     * order.
     */
    static final List<String> fired = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        Client.boot();
        Client.gatherApiActions();
        // The first handler records its call and returns false, passing the action on. The second
        // returns true, since ArrayList.add returns true, which ends the chain, so "third" must
        // never appear.
        ActionSystem.registerTriggerHandler((id, slot) -> fired.add("first " + id + " " + slot) && false);
        ActionSystem.registerTriggerHandler((id, slot) -> fired.add("second " + id + " " + slot));
        ActionSystem.registerTriggerHandler((id, slot) -> fired.add("third"));
        run("join", "tick");
    }

    @Test
    @Order(1)
    void fillsTheSlotsAndRoutesTheConflictingKeys() {
        // Fireball fills slot 1 on R. Dash and glide are moved to G and V, the keys of slots 2 and
        // 3.
        assertEquals(FIREBALL, ActionSystem.getClientSlot(1));
        assertEquals(DASH, ActionSystem.getClientSlot(2));
        assertEquals(GLIDE, ActionSystem.getClientSlot(3));
        assertEquals(InputConstants.getKey("G"), TestMod.dash.getKey());
        assertEquals(InputConstants.getKey("V"), TestMod.glide.getKey());
        // Roll shares R but sits in no slot.
        assertEquals(InputConstants.f_84822_, TestMod.roll.getKey());
    }

    @Test
    @Order(2)
    void anActionKeyFiresItsSlot() {
        // R is slot 1's key, so both handlers up to the first true are called with fireball's id
        // and slot 1.
        run("press R", "tick");
        assertEquals(List.of("first " + FIREBALL + " 1", "second " + FIREBALL + " 1"), fired);
        // G now belongs to dash itself. The press reaches dash's own mapping and the fired list
        // stays at two entries.
        run("press G", "tick");
        // The hijacked key fires itself, on its slot's key, and no handler is asked.
        assertTrue(TestMod.dash.m_90859_());
        assertEquals(2, fired.size());
    }

    @Test
    @Order(3)
    void refreshesOnRespawnInventoryOpeningAndScreenClosing() {
        // Before each step a new id joins the gatherer's list. The step passes only if it
        // triggered a fresh gather that found that id.
        String[][] steps = {{"respawn", "tick"}, {"open creative"}, {"close", "tick"}};
        for (int i = 0; i < steps.length; i++) {
            Client.API_ACTIONS.add("api:new_" + i);
            run(steps[i]);
            assertTrue(ActionSystem.getAllFoundActions().contains(new ResourceLocation("api:new_" + i)), steps[i][0]);
        }
    }
}
