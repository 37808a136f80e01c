// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
package org.bukkit.attribute;

public class AttributeInstance {

    private double baseValue;

    public AttributeInstance(double baseValue) { this.baseValue = baseValue; }

    public void setBaseValue(double value) { this.baseValue = value; }
    /** No modifiers in the stand-in: the value is the base value. */
    public double getValue() { return baseValue; }
}
