package net.lormeVo.vpn;

/**
 * Holds no members; the native calls live in QyLormeVoCliJNI.
 */
public class QyLormeVoCli {
}
