/*
 * The answer method checks the token first, then any refusal, then routes the request: a first
 * POST to me/feed by user 100 returns id "100_1", a POST to x/likes records x and returns "true",
 * and GET me/friends lists each friend with a next link at offset equal to the friend count. Any
 * other request gets a GraphMethodException.
 */
package com.facebook.android;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook graph, in memory: the tokens it issued and not revoked, the signed-in
 * user's id and friends (which a test's own call sets), and the posts and likes it was sent. A token
 * it did not issue gets an OAuthException; once a test's own call refuses requests, a valid token gets
 * that error type instead.
 */
public final class Graph
{
	public static final String ADDRESS = "https://graph.facebook.com";

	private static final Set<String> sTokens = new HashSet<String>();
	private static int sIssued = 0;
	private static String sUserId = "100";
	private static List<String> sFriends = new ArrayList<String>();
	private static final List<Bundle> sPosts = new ArrayList<Bundle>();
	private static final List<String> sLikes = new ArrayList<String>();
	private static String sRefusal = null;

	private Graph()
	{
	}

	public static synchronized void setUser(String id, String... friends)
	{
		sUserId = id;
		sFriends = new ArrayList<String>(Arrays.asList(friends));
	}

	public static synchronized List<Bundle> posts()
	{
		return new ArrayList<Bundle>(sPosts);
	}

	public static synchronized List<String> likes()
	{
		return new ArrayList<String>(sLikes);
	}

	public static synchronized void refuse(String type)
	{
		sRefusal = type;
	}

	public static synchronized void reset()
	{
		sRefusal = null;
		sTokens.clear();
		sPosts.clear();
		sLikes.clear();
		setUser("100");
	}

	static synchronized String issueToken(String appId)
	{
		String token = appId + "|" + sUserId + "|" + (++sIssued);
		sTokens.add(token);
		return token;
	}

	static synchronized void revokeToken(String token)
	{
		sTokens.remove(token);
	}

	static synchronized String answer(String token, String path, Bundle params, String method)
	{
		try
		{
			if (token == null || !sTokens.contains(token))
				return error("OAuthException", "Error validating access token.");
			if (sRefusal != null)
				return error(sRefusal, "Request refused.");
			if ("POST".equals(method) && "me/feed".equals(path))
			{
				sPosts.add(new Bundle(params));
				return new JSONObject().put("id", sUserId + "_" + sPosts.size()).toString();
			}
			if ("POST".equals(method) && path.endsWith("/likes"))
			{
				sLikes.add(path.substring(0, path.length() - "/likes".length()));
				return "true";
			}
			if ("GET".equals(method) && "me/friends".equals(path))
			{
				JSONArray data = new JSONArray();
				for (String friend : sFriends)
					data.put(new JSONObject().put("id", friend));
				String next = ADDRESS + "/" + sUserId + "/friends?access_token=" + token + "&offset=" + sFriends.size();
				return new JSONObject().put("data", data).put("paging", new JSONObject().put("next", next)).toString();
			}
			return error("GraphMethodException", "Unsupported " + method + " request: " + path);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String error(String type, String message) throws JSONException
	{
		return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
	}
}
