package net.fabricmc.api;

/** Stand-in for Fabric Loader's ModInitializer (not the loader): a "main" entrypoint. */
public interface ModInitializer {
    void onInitialize();
}
