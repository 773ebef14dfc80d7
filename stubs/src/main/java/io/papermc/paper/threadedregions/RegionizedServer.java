// Stand-in for Folia's io.papermc.paper.threadedregions.RegionizedServer. Plugins detect Folia by
// this class being present; the stand-in host hides it from the plugin unless started as Folia.
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
    private RegionizedServer() {
    }
}
