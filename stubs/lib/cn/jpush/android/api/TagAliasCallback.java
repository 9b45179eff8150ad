/*
 * Stand-in for the push SDK's TagAliasCallback (cn.jpush.android.api), which no registry serves
 * in the form the app calls: the answer to a setAlias request.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
