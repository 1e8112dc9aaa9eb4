package com.ralvivio.v1.industry.vault;

/** A block that is part of the vault structure; reports which kind of part it is. */
public interface VaultPart {
    /**
     * The kind of part this block fills in the vault pattern.
     */
    VaultPattern.Part part();
}
