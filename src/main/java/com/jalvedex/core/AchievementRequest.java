package com.jalvedex.core;

import android.graphics.Bitmap;

import com.jalvedex.CacheManagerBase;
import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.social.internal.SocialInternalBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the list, load, icon and unlock calls for achievements and reports each result to the
 * delegate, dispatched on the handler thread.
 */
public final class AchievementRequest extends HttpRequest
  implements HandlerThreadDelegate, HttpRequest.RequestDelegate
{
  private PPYAchievement achievement;
  private PPYAchievementDelegate delegate;

  /**
   * Results are handled by this object, which acts as its own request delegate; a session id is
   * required and responses are not cached.
   */
  public AchievementRequest(PPYAchievement paramPPYAchievement, PPYAchievementDelegate paramPPYAchievementDelegate)
  {
    this.achievement = paramPPYAchievement;
    this.delegate = paramPPYAchievementDelegate;
    setCacheable(false);
    setDispatchable(true);
    setRequireSid(true);
    setDelegate(this);
  }

  /**
   * Without an achievement, downloadicon and unlock do nothing and their responses are ignored.
   */
  public AchievementRequest(PPYAchievementDelegate paramPPYAchievementDelegate)
  {
    this.delegate = paramPPYAchievementDelegate;
    setCacheable(false);
    setDispatchable(true);
    setRequireSid(true);
    setDelegate(this);
  }

  public final void downloadicon()
  {
    if (this.achievement != null)
    {
      this.url = ApiUtil.createURL("achievementicon?id=" + this.achievement.getId());
      start(true);
    }
  }

  public final void getAchievementList()
  {
    // Sends the locally recorded unlocks with the list request, and the local database is cleared
    // when the reply arrives.
    this.url = ApiUtil.createURL("json_achievementlist?all=1&unlock=" + SocialInternalBase.getInstance().getAchievementDatabase().stringList());
    start(true);
  }

  public final void loadAchievement(int paramInt)
  {
    this.url = ApiUtil.createURL("json_loadachievement?aid=" + paramInt);
    start(true);
  }

  public final void requestFailed(HttpRequest paramHttpRequest, int paramInt)
  {
    if (this.delegate != null)
      this.delegate.onListFailed();
  }

  /**
   * The kind of reply is told apart by a substring of the request URL. Any parse or field error is
   * caught and logged, so the delegate then gets no callback at all.
   */
  public final void requestFinished(HttpRequest paramHttpRequest)
  {
    try
    {
      if (this.delegate != null)
      {
        String str1 = paramHttpRequest.getUrl().toString();
        if (str1.contains("json_achievementlist"))
        {
          SocialInternalBase.getInstance().getAchievementDatabase().clearAchievements();
          JSONArray localJSONArray = ApiUtil.parseJsonObject(StringUtils.utf8String(paramHttpRequest.getData(), null)).getJSONArray("items");
          ArrayList<PPYAchievement> localArrayList = new ArrayList();
          for (int i = 0; i < localJSONArray.length(); i++)
          {
            JSONObject localJSONObject2 = localJSONArray.getJSONObject(i);
            if (Logger.debugEnabled)
              Logger.d("item %d: %s", new Object[] { Integer.valueOf(i), localJSONObject2.toString() });
            // The server sends secret and unlock as integers; any nonzero value counts as true.
            localArrayList.add(new PPYAchievement(localJSONObject2.getInt("aid"), localJSONObject2.getString("title"), localJSONObject2.getString("desc"), localJSONObject2.getInt("secret") != 0, localJSONObject2.getInt("unlock") != 0));
          }
          this.delegate.onListSuccess(localArrayList);
        }
        else if (str1.contains("json_loadachievement"))
        {
          JSONObject localJSONObject1 = ApiUtil.parseJsonObject(StringUtils.utf8String(paramHttpRequest.getData(), null));
          PPYAchievement localPPYAchievement = new PPYAchievement(localJSONObject1.getInt("aid"), localJSONObject1.getString("title"), localJSONObject1.getString("desc"), localJSONObject1.getInt("secret") != 0, localJSONObject1.getInt("unlock") != 0);
          this.delegate.onLoadSuccess(localPPYAchievement);
        }
        else
        {
          if (this.achievement == null)
            return;
          if (str1.contains("achievementicon"))
          {
            Bitmap localBitmap = paramHttpRequest.getBitmap();
            this.delegate.onDownloadIconSuccess(localBitmap);
            // The icon bytes are cached under the same relative path that was requested.
            CacheManagerBase.getWebCache().saveCacheWebFile("achievementicon?id=" + this.achievement.getId(), paramHttpRequest.getData());
          }
          else if (str1.contains("json_unlock"))
          {
            // The local pending record is removed as soon as any reply arrives; the ret value only
            // decides the flag passed to the delegate.
            SocialInternalBase.getInstance().getAchievementDatabase().deleteAchievement(this.achievement.getId());
            boolean bool = false;
            if (ApiUtil.parseJsonObject(StringUtils.utf8String(paramHttpRequest.getData(), null)).getInt("ret") != 0)
              bool = true;
            this.delegate.onUnlockSuccess(bool);
          }
        }
      }
    }
    catch (Exception localException)
    {
      Logger.e(localException, "Failed in PPYUrlAchievementRequest");
    }
  }

  public final void unlock()
  {
    if (this.achievement != null)
    {
      // The unlock is recorded locally before the request is sent.
      SocialInternalBase.getInstance().getAchievementDatabase().addAchievement(this.achievement.getId());
      this.url = ApiUtil.createURL("json_unlock?aid=" + this.achievement.getId());
      start(true);
    }
  }
}
