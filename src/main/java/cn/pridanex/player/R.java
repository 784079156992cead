package cn.pridanex.player;

public final class R {
}
