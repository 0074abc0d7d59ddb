// Stand-in for the game's class of this name: only the members this mod calls, with plain behaviour.
package net.minecraft.client.model.geom;

import java.util.Map;

/** One part of a model: its rotation in radians, and its named children. No cubes. */
public final class ModelPart {
    public float xRot, yRot;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) { this.children = children; }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        // The game throws NoSuchElementException here.
        if (child == null) throw new IllegalArgumentException("No part " + name);
        return child;
    }
}
