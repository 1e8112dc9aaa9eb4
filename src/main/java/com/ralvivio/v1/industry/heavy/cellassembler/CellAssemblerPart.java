package com.ralvivio.v1.industry.heavy.cellassembler;

/**
 * A block that declares which {@link CellAssemblerGeometry.Part} it plays in
 * an assembler. The controller is recognised by its own block class,
 * {@link CellAssemblerControllerBlock}; everything else declares through this.
 */
public interface CellAssemblerPart {
    /**
     * Never CONTROLLER; kindOf recognises the controller by its block class instead.
     */
    CellAssemblerGeometry.Part part();
}
