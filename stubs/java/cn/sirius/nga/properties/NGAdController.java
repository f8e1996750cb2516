// Stand-in for the ad SDK (rewarded video): not the real SDK; lets the app run.
package cn.sirius.nga.properties;

public interface NGAdController {
}
