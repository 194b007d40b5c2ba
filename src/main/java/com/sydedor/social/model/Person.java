package com.sydedor.social.model;

/**
 * A friend in a social network. Only named by OnFriendsLoadedListener: nothing loads friends yet.
 */
public class Person {
}
