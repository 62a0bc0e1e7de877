/* Stand-in for the Floodgate API (not served here): only the members this project calls. */
package org.geysermc.floodgate.api.player;

import java.util.UUID;

/**
 * A player who joined from Bedrock Edition.
 */
public interface FloodgatePlayer {

    UUID getJavaUniqueId();

    String getUsername();

    String getXuid();
}
