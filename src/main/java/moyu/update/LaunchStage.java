package moyu.update;

public enum LaunchStage {
    first,          // 初次打开界面
    splashFinish,   // 闪图显示完成
    gotoMain        // 已转Activity
}
