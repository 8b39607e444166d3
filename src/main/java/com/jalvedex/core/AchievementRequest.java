/*
 * Wraps the achievement HTTP calls: listing all achievements, loading one, downloading an icon and
 * unlocking. Each public action sets url and starts the request. Because the object is its own
 * delegate, requestFinished tells the operations apart by substrings of the request URL and turns
 * the JSON or image into a call on the PPYAchievementDelegate. Listing and unlocking also read or
 * change the achievement database held by SocialInternalBase. Icon and unlock need an achievement,
 * so with the delegate-only constructor they do nothing.
 */
package com.jalvedex.core;

import android.graphics.Bitmap;

import com.jalvedex.CacheManagerBase;
import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.social.internal.SocialInternalBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AchievementRequest extends HttpRequest
  implements HandlerThreadDelegate, HttpRequest.RequestDelegate
{
  private PPYAchievement achievement;
  private PPYAchievementDelegate delegate;

  public AchievementRequest(PPYAchievement achievement, PPYAchievementDelegate delegate)
  {
    this.achievement = achievement;
    this.delegate = delegate;
    // Replies are not cached and a sid is required. The request registers itself as its own
    // delegate, so one object both sends the call and handles its reply.
    setCacheable(false);
    setDispatchable(true);
    setRequireSid(true);
    setDelegate(this);
  }

  public AchievementRequest(PPYAchievementDelegate delegate)
  {
    this.delegate = delegate;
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
    // The query carries the database's stringList as the unlock parameter; when the reply arrives,
    // the database is cleared before the items are parsed.
    this.url = ApiUtil.createURL("json_achievementlist?all=1&unlock=" + SocialInternalBase.getInstance().getAchievementDatabase().stringList());
    start(true);
  }

  public final void loadAchievement(int achievementId)
  {
    this.url = ApiUtil.createURL("json_loadachievement?aid=" + achievementId);
    start(true);
  }

  /**
   * Every failure reaches the delegate as onListFailed, including failed icon, load and unlock
   * requests.
   */
  public final void requestFailed(HttpRequest request, int code)
  {
    if (this.delegate != null)
      this.delegate.onListFailed();
  }

  public final void requestFinished(HttpRequest request)
  {
    try
    {
      if (this.delegate != null)
      {
        String requestUrl = request.getUrl().toString();
        if (requestUrl.contains("json_achievementlist"))
        {
          SocialInternalBase.getInstance().getAchievementDatabase().clearAchievements();
          JSONArray items = ApiUtil.parseJsonObject(StringUtils.utf8String(request.getData(), null)).getJSONArray("items");
          ArrayList<PPYAchievement> achievements = new ArrayList<>();
          for (int i = 0; i < items.length(); i++)
          {
            JSONObject item = items.getJSONObject(i);
            if (Logger.debugEnabled)
              Logger.d("item %d: %s", i, item.toString());
            // secret and unlock arrive as integers, and any nonzero value becomes true.
            achievements.add(new PPYAchievement(item.getInt("aid"), item.getString("title"), item.getString("desc"), item.getInt("secret") != 0, item.getInt("unlock") != 0));
          }
          this.delegate.onListSuccess(achievements);
        }
        else if (requestUrl.contains("json_loadachievement"))
        {
          JSONObject json = ApiUtil.parseJsonObject(StringUtils.utf8String(request.getData(), null));
          PPYAchievement loadedAchievement = new PPYAchievement(json.getInt("aid"), json.getString("title"), json.getString("desc"), json.getInt("secret") != 0, json.getInt("unlock") != 0);
          this.delegate.onLoadSuccess(loadedAchievement);
        }
        else
        {
          // Icon and unlock replies are dropped when no achievement was given, since both need its
          // id.
          if (this.achievement == null)
            return;
          if (requestUrl.contains("achievementicon"))
          {
            Bitmap icon = request.getBitmap();
            this.delegate.onDownloadIconSuccess(icon);
            // The delegate gets the bitmap first, then the raw bytes are cached under the same
            // path that built the icon URL.
            CacheManagerBase.getWebCache().saveCacheWebFile("achievementicon?id=" + this.achievement.getId(), request.getData());
          }
          else if (requestUrl.contains("json_unlock"))
          {
            // The id that unlock() added leaves the database once the server answers, whatever ret
            // says; a failed request leaves it in place.
            SocialInternalBase.getInstance().getAchievementDatabase().deleteAchievement(this.achievement.getId());
            boolean unlocked = false;
            if (ApiUtil.parseJsonObject(StringUtils.utf8String(request.getData(), null)).getInt("ret") != 0)
              unlocked = true;
            this.delegate.onUnlockSuccess(unlocked);
          }
        }
      }
    }
    catch (Exception e)
    {
      // Parse errors are only logged, so the delegate hears neither success nor failure.
      Logger.e(e, "Failed in PPYUrlAchievementRequest");
    }
  }

  public final void unlock()
  {
    if (this.achievement != null)
    {
      // The id is recorded locally before the request is sent.
      SocialInternalBase.getInstance().getAchievementDatabase().addAchievement(this.achievement.getId());
      this.url = ApiUtil.createURL("json_unlock?aid=" + this.achievement.getId());
      start(true);
    }
  }
}
