package com.adwhirl;

/**
 * Stand-in for AdWhirl's mediation layout; only its callback interface is used.
 */
public class AdWhirlLayout {
    public interface AdWhirlInterface {
        void adWhirlGeneric();
    }
}
