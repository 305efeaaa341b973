package net.minecraft.util;

/** Stand-in for Minecraft's ProblemReporter (not the game): the stand-in reports no problems. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() { };
}
