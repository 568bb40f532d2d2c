// Stand-in for Forge 1.20.1's ModelProperty, built only for running the mod outside the game.
package net.minecraftforge.client.model.data;

import java.util.function.Predicate;

/** A key in {@link ModelData}; as a predicate it validates values and accepts all by default. */
public class ModelProperty<T> implements Predicate<T> {
    public ModelProperty() {
    }

    @Override
    public boolean test(T value) {
        return true;
    }
}
