/*
 * Process-wide singleton holding the logged-in user's session values, uid, nickname, app id and
 * named scores. Its fields are set and read through plain accessors, and clear() resets the
 * login-bound part. Score calls without a key use defaultScoreKey. Friend checks and listing go
 * through Papaya.getSession(), and nickname changes are sent as a social query.
 */
package com.jalvedex.core;

import com.jalvedex.Papaya;
import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.social.PPYUser;
import com.jalvedex.social.internal.SocialInternalBase;

import java.util.ArrayList;
import java.util.HashMap;

public final class UserSession
{
  private static UserSession singleton = new UserSession();
  private String apiKey;
  private int appID;
  private long expirationDate = 0L;
  private String nickname;
  private String sessionKey;
  private String sessionReceipt;
  private String sessionSecret;
  private int uid = 0;

  private boolean dev = false;

  private boolean casual = false;

  /**
   * Keys are score names; getScore reads a missing key as 0.
   */
  private HashMap<String, Integer> scores = new HashMap<>(4);
  public String defaultScoreKey;

  private UserSession()
  {
  }

  public static UserSession getInstance()
  {
    return singleton;
  }

  public final void clear()
  {
    // apiKey, sessionSecret, sessionReceipt, dev and casual are kept; only the fields below are
    // reset.
    this.sessionKey = null;
    this.expirationDate = 0L;
    this.uid = 0;
    this.nickname = null;
    this.scores.clear();
    this.appID = 0;
    this.defaultScoreKey = null;
  }

  public final String getApiKey()
  {
    return this.apiKey;
  }

  public final int getAppID()
  {
    return this.appID;
  }

  public final long getExpirationDate()
  {
    return this.expirationDate;
  }

  public final String getNickname()
  {
    return this.nickname;
  }

  public final int getScore()
  {
    return getScore(this.defaultScoreKey);
  }

  public final int getScore(String key)
  {
    Integer score = this.scores.get(key);
    // An unknown key gives 0, as does null when nothing is stored under null.
    return score != null ? score.intValue() : 0;
  }

  public final HashMap<String, Integer> getScores()
  {
    // Returns a copy, so callers can change it without touching the session.
    return new HashMap<>(this.scores);
  }

  public final String getSessionKey()
  {
    return this.sessionKey;
  }

  public final String getSessionReceipt()
  {
    return this.sessionReceipt;
  }

  public final String getSessionSecret()
  {
    return this.sessionSecret;
  }

  public final int getUID()
  {
    return this.uid;
  }

  public final boolean isAppFriend(int userId)
  {
    return Papaya.getSession().getAppFriends().isFriend(userId);
  }

  public final boolean isCasual()
  {
    return this.casual;
  }

  public final boolean isConnected()
  {
    // Connected means a session key is set, so clear() makes this false.
    return this.sessionKey != null;
  }

  public final boolean isDev()
  {
    return this.dev;
  }

  public final boolean isFriend(int userId)
  {
    return Papaya.getSession().getFriends().isFriend(userId);
  }

  public final boolean isNonappFriend(int userId)
  {
    return Papaya.getSession().getNonappFriends().isFriend(userId);
  }

  public final ArrayList<PPYUser> listFriends()
  {
    return Papaya.getSession().getFriends().listUsers();
  }

  public final void save()
  {
    Serializer.del("papayaaccountlogout");
  }

  public final void setApiKey(String apiKey)
  {
    this.apiKey = apiKey;
  }

  public final void setAppID(int appID)
  {
    this.appID = appID;
  }

  public final void setCasual(boolean casual)
  {
    this.casual = casual;
  }

  public final void setDev(boolean dev)
  {
    this.dev = dev;
  }

  public final void setExpirationDate(long expirationDate)
  {
    this.expirationDate = expirationDate;
  }

  public final void setNickname(String nickname)
  {
    this.nickname = nickname;
  }

  public final void setScore(int score)
  {
    setScore(this.defaultScoreKey, score);
  }

  public final void setScore(String key, int score)
  {
    if (key == null)
      key = this.defaultScoreKey;
    // If defaultScoreKey is null too, the score goes under the null key, which HashMap allows, and
    // getScore() reads it back the same way.
    this.scores.put(key, Integer.valueOf(score));
  }

  public final void setSessionKey(String sessionKey)
  {
    this.sessionKey = sessionKey;
  }

  public final void setSessionReceipt(String sessionReceipt)
  {
    this.sessionReceipt = sessionReceipt;
  }

  public final void setSessionSecret(String sessionSecret)
  {
    this.sessionSecret = sessionSecret;
  }

  public final void setUID(int uid)
  {
    this.uid = uid;
    // The uid is also passed to SdkHolder.userTracker.
    SdkHolder.userTracker.setUserID(uid);
  }

  public final String toString()
  {
    // Only uid, nickname and scores are included, so the keys and secret stay out of the string.
    return "PPYSession: [UID=" + this.uid + ", nickname=" + this.nickname + ", scores=" + this.scores + "]";
  }

  public final PPYSocialQuery updateNickname(String nickname, PPYSocialQuery.QueryDelegate delegate)
  {
    PPYSocialQuery query;
    // When StringUtils.isEmpty rejects the nickname, nothing is sent and null is returned, so
    // callers must check for null.
    if (StringUtils.isEmpty(nickname))
    {
      query = null;
    }
    else
    {
      query = new PPYSocialQuery("w_update_nickname", delegate);
      query.put("name", nickname);
      SocialInternalBase.getInstance().submitQuery(query);
    }
    return query;
  }
}
