/*
 * Stores the login state on the device: an AES-encrypted user id (sydid), a session key (sykey)
 * and a bound user name. Each file name is derived from the MD5 of the device id plus the game id
 * plus a one-character salt, so every file is unique per device and game. The sydid is written to
 * three locations, and synchronizeAndGetDecryptSydid reads all of them, decrypts them with the
 * sykey and rewrites every copy when they disagree. Every write goes through saveToFile, which
 * wraps the data with packStr, and every read goes through getFromFile, which strips it with
 * unpackStr. The sykey is the AES key for the sydid, so it must be known before the sydid can be
 * saved or read.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.os.Environment;

import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.TimeLog;
import com.eltabex.sdk.Utility;
import com.eltabex.sdk.base.data.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * 简述：本地数据存储管理
 */
public class DataManager {

    /**
     * Tag passed to TimeLog.toc when no stored sydid copy can be decrypted.
     */
    private static String TAG_LOGIN = "sdklogin";

    /**
     * Number of random hex characters that packStr puts before and after the data; unpackStr
     * strips the same counts, so changing them makes files already written unreadable.
     */
    private static int MIX_START = 7;
    private static int MIX_END = 7;

    private Context mContext;
    private AppInfo mAppInfo = null;

    public DataManager(Context context) {
        mContext = context;
        // Every file name below depends on this AppInfo's did and gameId, so a change to either
        // value points all reads at new, empty paths.
        mAppInfo = AppInfo.getDefault(context);
    }

    /**
     * 简述：获取设备ID
     */
    private String getDid() {
        return mAppInfo.did;
    }

    /**
     * 简述：获取游戏ID
     */
    private String getGameId() {
        return mAppInfo.gameId;
    }

    /**
     * 简述：通过设备id和游戏id获取文件名
     */
    private String getSykeyFile0() {
        // The MD5 hex is cut by its first 8 characters, and the trailing salt character ("1" here)
        // differs for each file, so one did and gameId pair yields distinct names; this copy lives
        // in the app's private files directory.
        String fileName = Utility.md5(getDid() + getGameId() + "1").substring(8);
        return mContext.getFilesDir().toString() + "/" + fileName;
    }

    /**
     * 简述：获取本地用户ID文件
     */
    private String getSydidFile0() {
        String fileName = Utility.md5(getDid() + getGameId() + "s").substring(8);
        return mContext.getFilesDir().toString() + "/" + fileName;
    }

    /**
     * 简述：获取本地用户ID文件
     */
    private String getSydidFile1() {
        String dirPrefix = ".ssj";
        String dirMiddle = "jsy/f";
        String dirSuffix = "iles/";
        // A fixed directory on external storage; the result of mkdirs is ignored, so if storage is
        // unavailable the later write fails inside saveToFile and is only logged.
        String dir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + dirPrefix + dirMiddle + dirSuffix;

        File dirFolder = new File(dir);
        if (!dirFolder.exists()) {
            dirFolder.mkdirs();
        }

        String fileName = Utility.md5(getDid() + getGameId() + "0").substring(8);
        return dir + fileName;
    }

    /**
     * 简述：获取本地用户ID文件
     */
    private String getSydidFile2() {
        // Third sydid copy, in a subfolder of the public Ringtones directory on external storage.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES)
                .getAbsolutePath();
        String dirPrefix = "f";
        String dirMiddle = "ile";
        String dirSuffix = "s/";
        dir = dir + "/" + dirPrefix + dirMiddle + dirSuffix;

        File dirFolder = new File(dir);
        if (!dirFolder.exists()) {
            dirFolder.mkdirs();
        }

        String fileName = Utility.md5(getDid() + getGameId() + "l").substring(8);
        return dir + fileName;
    }

    /**
     * 简述：获取自动登录与否文件名
     */
    private String getAutoStrFile() {
        String dirPrefix = ".ssj";
        String dirMiddle = "jsy/f";
        String dirSuffix = "iles/";
        String dir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + dirPrefix + dirMiddle + dirSuffix;

        File dirFolder = new File(dir);
        if (!dirFolder.exists()) {
            dirFolder.mkdirs();
        }

        // The only use of this path in this class is its deletion in deleteAllSyFile.
        String fileName = Utility.md5(getDid() + getGameId() + "O").substring(8);
        return dir + fileName;
    }

    /**
     * 简述：获取上一个登录用户名称的隐藏文件
     */
    private String getUserNameFile() {
        String dirPrefix = ".ssj";
        String dirMiddle = "jsy/f";
        String dirSuffix = "iles/";
        String dir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + dirPrefix + dirMiddle + dirSuffix;

        File dirFolder = new File(dir);
        if (!dirFolder.exists()) {
            dirFolder.mkdirs();
        }

        String fileName = Utility.md5(getDid() + getGameId() + "/").substring(8);
        return dir + fileName;
    }

    /**
     * The order matters: when the copies disagree, synchronizeAndGetDecryptSydid takes the first
     * one that decrypts, so the private files copy wins.
     */
    private String[] getSydidFileList() {
        String[] saveFiles = {
                getSydidFile0(),
                getSydidFile1(),
                getSydidFile2(),
        };
        return saveFiles;
    }

    /**
     * Each bind file sits in the same directory as one sydid copy, which gives three bind copies.
     */
    private String[] getBindTempFileList() {
        String[] saveFiles = {
                sydidFileToBindFile(getSydidFile0()),
                sydidFileToBindFile(getSydidFile1()),
                sydidFileToBindFile(getSydidFile2()),
        };
        return saveFiles;
    }

    /**
     * 简述：将文件名反转，得到同目录下的绑定文件路径
     */
    private String sydidFileToBindFile(String filePath) {
        // The last path segment is reversed and the directory kept, e.g. "/dir/ab12" becomes
        // "/dir/21ba"; there is no "/" inside the name, so lastIndexOf splits it correctly.
        int idx = filePath.lastIndexOf("/");
        String name = filePath.substring(idx + 1);
        StringBuffer sb = new StringBuffer(name);
        String nameBind = sb.reverse().toString();
        return filePath.substring(0, idx + 1) + nameBind;
    }

    private String[] getSykeyFileList() {
        String[] saveFiles = {
                getSykeyFile0()
        };
        return saveFiles;
    }

    /**
     * Removes every sydid copy, every bind copy and the auto-login file; the sykey file and the
     * user-name file are left in place.
     */
    public void deleteAllSyFile() {
        String[] saveFiles = getSydidFileList();
        for (String filePath : saveFiles) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }

        saveFiles = getBindTempFileList();
        for (String filePath : saveFiles) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }

        File file = new File(getAutoStrFile());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 简述：加密用户ID
     */
    private String encryptSydid(String sydid, String sykey) {
        // The sykey is the AES key here, so after a new sykey is saved, older sydid copies only
        // decrypt if the sydid is saved again with that key.
        String data = Utility.encryptAES(sydid, sykey);
        return data;
    }

    /**
     * 简述：解密用户ID
     */
    private String decryptSydid(String sydid, String sykey) {
        if (Utility.strIsNull(sydid)) {
            return "" + null;
        }
        String data = Utility.decryptAES(sydid, sykey);
        return "" + data;
    }

    /**
     * 简述：加密会话ID
     */
    private String encryptSykey(String sykey) {
        // Unlike the sydid, the sykey is encrypted with a fixed key, so it can be read without any
        // other stored value.
        String data = Utility.encryptAES(sykey, "htp");
        return data;
    }

    /**
     * 简述：解密会话ID
     */
    private String decryptSykey(String sykey) {
        if (Utility.strIsNull(sykey)) {
            return null;
        }
        return Utility.decryptAES(sykey, "htp");
    }

    /**
     * The same ciphertext goes to all three paths, so a later read sees them as identical and
     * skips resynchronizing.
     */
    public void saveSydid(String decryptSydid, String decryptSykey) {
        String saveData = encryptSydid(decryptSydid, decryptSykey);
        String[] saveFiles = getSydidFileList();
        for (String filePath : saveFiles) {
            saveToFile(filePath, saveData);
        }
    }

    public void saveSykey(String decryptSykey) {
        String saveData = encryptSykey(decryptSykey);
        String[] saveFiles = getSykeyFileList();
        for (String filePath : saveFiles) {
            saveToFile(filePath, saveData);
        }
    }


    void saveBindTemp(String bindUser) {
        String saveData = Utility.encryptAES("" + bindUser, ".");
        String[] saveFiles = getBindTempFileList();
        for (String filePath : saveFiles) {
            saveToFile(filePath, saveData);
        }
    }

    /**
     * Tries the bind copies in order; the first one that reads and decrypts to a non-empty value
     * is written back to all three copies and returned; it returns null if none does.
     */
    String getBindTempUserName() {
        String bindUser = null;
        String[] files = getBindTempFileList();
        for (int i = 0; i < files.length; i++) {
            bindUser = getFromFile(files[i]);
            if (Utility.strIsNotNull(bindUser)) {
                bindUser = Utility.decryptAES("" + bindUser, ".");
            }
            if (Utility.strIsNotNull(bindUser)) {
                saveBindTemp(bindUser);
                return bindUser;
            }
        }
        return null;
    }

    /**
     * 简述：同步并获取解密syid
     */
    public String synchronizeAndGetDecryptSydid(String decryptSykey) {
        return synchronizeAndGetDecryptSydid(decryptSykey, true);
    }

    /**
     * 简述：同步sydid并解码
     */
    private String synchronizeAndGetDecryptSydid(String decryptSykey, boolean isSynchronize) {
        // A missing or unreadable file comes back from getFromFile as "", which is counted as
        // empty here.
        String[] files = getSydidFileList();
        String[] datas = new String[files.length];
        int nullCnt = 0;
        for (int i = 0; i < files.length; i++) {
            datas[i] = getFromFile(files[i]);
            if (Utility.strIsNull(datas[i])) {
                nullCnt++;
            }
        }
        // All copies empty means nothing was ever saved, which is reported as null rather than "".
        if (nullCnt == files.length) {
            return null;
        }

        boolean allIsSame = true;
        // Adjacent pairs are compared case-insensitively, and an empty copy counts as a mismatch;
        // e.g. with copies A, A and empty, the pair check at index 1 fails and the repair path
        // runs.
        for (int i = 0; i < datas.length - 1; i++) {
            if (Utility.strIsNull(datas[i]) || !datas[i].equalsIgnoreCase(datas[i + 1])) {
                allIsSame = false;
                break;
            }
        }

        if (!allIsSame) {
            String decryptSydid = null;
            // The first copy that decrypts to a non-empty value wins, so a corrupt or stale later
            // copy cannot override an earlier valid one.
            for (int i = 0; i < datas.length; i++) {
                decryptSydid = decryptSydid(datas[i], decryptSykey);
                if (Utility.strIsNotNull(decryptSydid)) {
                    break;
                }
            }
            // The empty string (distinct from null) tells the caller that data exists but no copy
            // decrypts with this sykey.
            if (Utility.strIsNull(decryptSydid)) {
                TimeLog.toc(TAG_LOGIN, "derr");
                return "";
            } else {
                // Rewrites all three copies from the recovered value, which restores missing or
                // mismatched files.
                if (isSynchronize) {
                    saveSydid(decryptSydid, decryptSykey);
                }
                return decryptSydid;
            }
        } else {
            String ret = decryptSydid(datas[0], decryptSykey);
            return ret;
        }
    }

    public String getDecryptSykeyFromSave() {
        // The sykey has a single location, so there is no cross-check like the one for the sydid.
        String filePath = getSykeyFile0();

        String sykey = getFromFile(filePath);
        if (Utility.strIsNotNull(sykey)) {
            sykey = decryptSykey(sykey);
        }

        return sykey;
    }

    /**
     * 简述：前后拼接随机十六进制串，首字符记录尾部随机串的长度
     */
    private String packStr(String str) {
        // The result is one digit n, then 7 random hex, the data, 7 random hex, then 2n+1 random
        // hex; n is 0..9, so e.g. n=3 gives the first character '3' and a 7-character tail, 22
        // extra characters in all.
        String s = Utility.getRandomStringHex(MIX_START) + str + Utility.getRandomStringHex(MIX_END);
        int randomLength = new Random(System.currentTimeMillis()).nextInt(10);
        return ((char) (randomLength + 48)) + s + Utility
                .getRandomStringHex((randomLength * 2 + 1));
    }

    /**
     * 简述：还原packStr拼接的字符串
     */
    private String unpackStr(String str) {
        String result = "";
        // Anything shorter than MIX_START + MIX_END (14) gives "", which callers treat as no data.
        if (Utility.strIsNull(str) || str.length() < MIX_START + MIX_END) {
            return result;
        }

        // The first character's code minus 48 gives n, which sets the tail of 2n+1 characters to
        // cut; e.g. for '3' the 7-character tail and the leading digit go, then 7 characters from
        // each end of what is left.
        int randomLength = str.charAt(0) - 48;
        String body = str.substring(1, str.length() - (randomLength * 2 + 1));
        result = body.substring(MIX_START, body.length() - MIX_END);
        return result;
    }


    /**
     * 简述：将文件存储至本地
     */
    private void saveToFile(String filePath, String data) {
        try {
            // Empty data is written without packing; getFromFile likewise only unpacks non-empty
            // content, so the two stay consistent.
            if (Utility.strIsNotNull(data)) {
                data = this.packStr(data);
            }
            File file = new File(filePath);
            File parentDir = file.getParentFile();
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            // The stream is opened before writing and replaces the whole file; if the write then
            // throws, the exception is only logged and the file may be left empty.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data.getBytes());
            } finally {
                out.close();
            }
        } catch (Exception e) {
            YwSyLog.e("saveToFile error " + e.toString());
        }
    }

    /**
     * 简述：从文件中读取数据
     */
    private String getFromFile(String filePath) {
        String s = "";
        try {
            FileInputStream in = new FileInputStream(new File(filePath));
            byte[] buf;
            try {
                // The file is read with available() and a single read call, then its content is
                // unpacked.
                buf = new byte[in.available()];
                in.read(buf);
            } finally {
                in.close();
            }
            s += new String(buf);
            if (Utility.strIsNotNull(s)) {
                s = this.unpackStr(s);
            }
        } catch (Exception e) {
            // Any failure, including a missing file, yields "" so callers see it as empty.
            s = "";
        }
        return s;
    }

}
