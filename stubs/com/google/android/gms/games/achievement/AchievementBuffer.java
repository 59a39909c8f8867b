// Stand-in for Play Games' achievement.AchievementBuffer (play-services-games, not served here): the loaded
// achievements, as a DataBuffer of play-services-base.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.DataBuffer;

public interface AchievementBuffer extends DataBuffer<Achievement> {
}
