package com.lorvibex.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.Graph;
import com.lorvibex.fuse.facebook.SessionStore;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuseFaceBookTest
{
	static
	{
		// The engine that drives FuseFaceBook, and takes its results.
		System.loadLibrary("Swipe");
	}

	static final String POSTED = "OnEventMessage(6, 5, 0, 0, bleh)";

	Activity activity;
	FuseFaceBook facebook;

	@Before
	public void initialize()
	{
		Graph.reset();
		Graph.setUser("1234", "5", "6");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		facebook = new FuseFaceBook();
		facebook.Initialize("4242");
	}

	private Facebook stored()
	{
		Facebook session = new Facebook("4242");
		SessionStore.restore(session, activity);
		return session;
	}

	@Test
	public void postOnWallPostsTheMessageAsDescriptionAfterLoginOrLogsInFirst()
	{
		facebook.PostOnWall(activity, "high score", "level 3", "pic.png", "http://game", "Game");
		assertEquals(1, Graph.posts().size());
		assertEquals(1, Collections.frequency(Host.swipe(), POSTED));
		assertTrue(stored().isSessionValid());

		facebook.Login(activity);
		facebook.PostOnWall(activity, "again", "level 4", "pic.png", "http://game", "Game");
		Bundle post = Graph.posts().get(1);
		assertEquals("again", post.getString("description"));
		assertEquals("level 4", post.getString("caption"));
		assertEquals("Game", post.getString("name"));
		assertEquals(2, Graph.posts().size());
		assertTrue(Host.swipe().contains(POSTED));

		Graph.reset();
		facebook.PostOnWall(activity, "revoked", "level 5", "pic.png", "http://game", "Game");
		assertEquals(1, Graph.posts().size());

		Graph.refuse("GraphMethodException");
		int before = Host.swipe().size();
		facebook.PostOnWall(activity, "refused", "level 6", "pic.png", "http://game", "Game");
		assertEquals(Arrays.asList("OnEventMessage(6, 5, -1, 0, GraphMethodException)"), Host.swipe(before));
	}

	@Test
	public void getFriendsSendsMeAndFriendsAndLogsInAgainOnARefusedToken()
	{
		Facebook stale = new Facebook("4242");
		stale.setAccessToken("not-issued");
		SessionStore.save(stale, activity);

		facebook.GetFriends(activity, false);
		assertEquals(Arrays.asList("OnEventMessage(6, 4, 50, 0, me:1234,5,6)"), Host.swipe());
		assertNotEquals("not-issued", stored().getAccessToken());

		Graph.setUser("77");
		facebook.GetFriends(activity, false);
		assertTrue(Host.swipe().contains("OnEventMessage(6, 4, 50, 0, me:77)"));

		Graph.reset();
		Graph.setUser("88");
		facebook.GetFriends(activity, false);
		assertTrue(Host.swipe().contains("OnEventMessage(6, 4, 50, 0, me:88)"));
	}

	@Test
	public void likePostsToTheLikesOfTheIdAndLogoutClearsTheSession()
	{
		facebook.Login(activity);
		facebook.Like(activity, "987");
		assertEquals(Arrays.asList("987"), Graph.likes());

		facebook.Logout(activity);
		assertFalse(stored().isSessionValid());
		facebook.Like(activity, "555");
		assertEquals(Arrays.asList("987", "555"), Graph.likes());
	}
}
