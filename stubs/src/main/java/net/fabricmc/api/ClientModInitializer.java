package net.fabricmc.api;

/** Stand-in for Fabric Loader's ClientModInitializer (not the loader): a "client" entrypoint. */
public interface ClientModInitializer {
    void onInitializeClient();
}
