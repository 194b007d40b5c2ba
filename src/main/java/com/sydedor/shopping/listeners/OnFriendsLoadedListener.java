/*
 * Callback contract: implementers receive a list of Person objects through onFriendsLoaded.
 */
package com.sydedor.shopping.listeners;

import com.sydedor.social.model.Person;

import java.util.List;

public interface OnFriendsLoadedListener {
	void onFriendsLoaded(List<Person> friends);
}
