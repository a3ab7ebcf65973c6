/*
 * Stand-in for the map SDK's route step base: one step of a route line and its instructions.
 */
package com.baidu.mapapi.search.core;

public class RouteStep {

    private final String instructions;

    protected RouteStep(String instructions) {
        this.instructions = instructions;
    }

    public String getInstructions() {
        return instructions;
    }
}
