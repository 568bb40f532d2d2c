/*
 * Immutable value holding one shell type's identity and its ballistic and damage parameters,
 * compared by value.
 */
package com.yourname.aipreview.client.armortest;

/**
 * 穿甲弹的物理参数。
 */
public record ArmorShellSpec(String id, String displayName, String source,
                             float penetration, float toughness, float durabilityMass,
                             float deflection, float explosivePower,
                             double gravity, double drag) {

    public boolean hasExplosive() {
        // The 0.01 threshold treats tiny explosive values as inert.
        return explosivePower > 0.01f;
    }
}
