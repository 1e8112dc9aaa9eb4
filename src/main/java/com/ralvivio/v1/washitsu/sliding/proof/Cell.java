package com.ralvivio.v1.washitsu.sliding.proof;

import com.ralvivio.v1.washitsu.sliding.Rail;

/**
 * One slot's contribution to a tiled assembly: its model, and the rail it runs in.
 */
public record Cell(PanelModel model, Rail rail) {
}
