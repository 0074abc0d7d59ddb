// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public void setBaseValue(double value) { this.baseValue = value; }
    /**
     * This returns the base value only. The game adds modifiers and clamps the result to the
     * attribute's range.
     */
    public double getValue() { return baseValue; }
}
