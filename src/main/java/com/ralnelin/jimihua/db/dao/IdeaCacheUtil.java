/*
 * Stores ideas as Gson JSON files named <ideaId>.t directly in a per-user idea folder, with no
 * subfolders. Save, delete and single reads derive the file name through getIdeaPath, which takes
 * an int or a String id and gives the same name for both. queryAll reads every file in the folder,
 * skips those that fail to parse and sorts the rest by addTime, newest first. The folder path
 * embeds the encrypted uid read when the singleton is built, so destroy must run before it
 * reflects another user.
 */
package com.ralnelin.jimihua.db.dao;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralnelin.jimihua.been.Idea;
import com.ralnelin.jimihua.common.AppConfig;
import com.ralnelin.jimihua.util.FileUtils;
import com.ralnelin.jimihua.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IdeaCacheUtil {
    /**
     * Fixed at construction from the stored encrypted uid; destroy is the only way to have it
     * recomputed.
     */
    public final String IDEA_CACHE_PATH = AppConfig.SDPATH + "contentCache/" + UserDbUtil.getEcryptUid() + "/idea/";
    Gson gson = new Gson();
    static IdeaCacheUtil ideaCacheUtil;

    private IdeaCacheUtil() {
    }

    /**
     * Double-checked creation: the lock is only taken while no instance exists yet.
     */
    public static IdeaCacheUtil getInstance() {
        if (ideaCacheUtil == null) {
            synchronized (IdeaCacheUtil.class) {
                if (ideaCacheUtil == null) {
                    ideaCacheUtil = new IdeaCacheUtil();

                }
            }
        }
        return ideaCacheUtil;
    }

    public static void destroy() {
        ideaCacheUtil = null;
    }

    public void saveOrUpdate(Idea idea) {
        // Folder and file name are passed separately; each save rewrites the whole file for that
        // id.
        FileUtils.WriterTxtFile(IDEA_CACHE_PATH, getIdeaPath(idea.ideaId),
                gson.toJson(idea), false);
    }

    public void delete(Idea idea) {
        // Removes <ideaId>.t; the boolean from deleteSDFile is discarded.
        FileUtils.deleteSDFile(IDEA_CACHE_PATH + getIdeaPath(idea.ideaId));
    }

    public void delete(String ideaId) {
        FileUtils.deleteSDFile(IDEA_CACHE_PATH + getIdeaPath(ideaId));
    }

    /**
     * queryById(42) and queryById("42") both read 42.t.
     */
    public Idea queryById(int ideaId) {
        Idea idea = null;
        String content = FileUtils.ReadTxtFile(IDEA_CACHE_PATH + getIdeaPath(ideaId));
        if (!StringUtils.isEmpty(content)) {
            try {
                // Malformed JSON is printed and null is returned instead.
                idea = gson.fromJson(content, Idea.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return idea;
    }

    public Idea queryById(String ideaId) {
        Idea idea = null;
        String content = FileUtils.ReadTxtFile(IDEA_CACHE_PATH + getIdeaPath(ideaId));
        if (!StringUtils.isEmpty(content)) {
            try {
                idea = gson.fromJson(content, Idea.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return idea;
    }

    public List<Idea> queryAll() {
        List<Idea> ideas = new ArrayList<>();

        // Every file found in the idea folder is parsed as one Idea.
        List<String> contents = FileUtils.getFiles(IDEA_CACHE_PATH);
        if (contents != null && contents.size() > 0) {
            for (String content : contents) {
                try {
                    Idea idea = gson.fromJson(content, Idea.class);
                    if (idea != null) {
                        ideas.add(idea);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // 按添加时间降序排列
            Collections.sort(ideas, new Comparator<Idea>() {
                @Override
                public int compare(Idea lhs, Idea rhs) {
                    // Descending string order on addTime, which follows time order only while
                    // stored times share one fixed-width format.
                    return rhs.addTime.compareTo(lhs.addTime);
                }
            });
        }
        return ideas;
    }

    private String getIdeaPath(String ideaId) {
        return ideaId + ".t";
    }

    private String getIdeaPath(int ideaId) {
        return ideaId + ".t";
    }
}
