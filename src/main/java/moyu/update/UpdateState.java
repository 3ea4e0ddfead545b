/*
 * Update flow stages; VersionManager.start sets UpdateManager's stage to LoadVersion before
 * loading versions.
 */
package moyu.update;

public enum UpdateState {
    Failed,
    LoadVersion,
    LoadVersionFinish,
    LoadVersionFailed,

    MoveDLL,
    MoveDLLFinish,
    MoveDLLFailed,

    MoveResFinish,
    MoveResFailed,

    LoadDLL,
    LoadDLLFinish,
    LoadDLLFailed,

    UnZip,
    UnZipFinish,
    UnZipFailed,

    DownResFinish,
    DownResFailed,
}
