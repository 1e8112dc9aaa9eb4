package com.ralvivio.v1.industry.heavy;

/** A block entity that supplies one utility to nearby machines. */
public interface UtilityProvider {

    Utility provides();

    /** Renews this controller's lease; returns whether the provider is
     * delivering to it. */
    boolean lease(long controller, long now);

    boolean delivering();

    /** How many controllers the provider is currently feeding. */
    int served(long now);

}
