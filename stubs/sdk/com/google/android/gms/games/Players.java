// Stand-in for Google Play Games: the signed-in player, whose id is the account name (as on the
// leaderboards).
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {
	/** null when no player is signed in */
	public Player getCurrentPlayer(GoogleApiClient client) {
		String me = client.getPlayerAccount();
		return me == null ? null : new Player(me, me.split("@")[0]);
	}
}
