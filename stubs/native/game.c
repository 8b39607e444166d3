/* Stand-in for the game's native library (libgame): the cocos2d-x game itself is not part of this
 * project, so the library only has to load. */
