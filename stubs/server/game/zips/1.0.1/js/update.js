// Stand-in for a game update (version 1.0.1): the update server serves this folder as game/zips/1.0.1.zip.
var gameUpdateVersion = "1.0.1";
