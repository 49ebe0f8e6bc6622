/*
 * Holds a résumé: personal details as strings that start empty, plus two lists of nested beans,
 * one for schooling (school, education) and one for past jobs (company, jobname).
 */
package com.vellatra.enterprise.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 简历
 */
public class Resume {

    private String name = "";
    /**
     * weight and height are strings, not numbers, so they hold whatever text was given, with no
     * unit or range check.
     */
    private String weight = "";
    private String height = "";
    private String id = "";
    private String mobile = "";
    private String pic = "";
    private String gender = "";
    private String profession = "";
    private String ncontent = "";
    private String email = "";
    /**
     * Both lists start empty rather than null, and their getters return the list itself, so
     * callers can iterate a default object without a null check and their changes show through.
     */
    private List<EduinfolistBean> eduinfolist = new ArrayList<>();
    private List<UserjobBean> userjob = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPic() {
        return pic;
    }

    public String getGender() {
        return gender;
    }

    public String getProfession() {
        return profession;
    }

    public String getNcontent() {
        return ncontent;
    }

    public String getEmail() {
        return email;
    }

    public List<EduinfolistBean> getEduinfolist() {
        return eduinfolist;
    }

    public List<UserjobBean> getUserjob() {
        return userjob;
    }

    /**
     * Static nested, so it can be created without an enclosing Resume; its fields start empty and
     * have getters only.
     */
    public static class EduinfolistBean {

        private String starttime = "";
        private String school = "";
        private String education = "";

        public String getStarttime() {
            return starttime;
        }

        public String getSchool() {
            return school;
        }

        public String getEducation() {
            return education;
        }
    }

    /**
     * Has the same shape as EduinfolistBean, with company and jobname in place of school and
     * education; starttime is likewise a raw string.
     */
    public static class UserjobBean {

        private String starttime = "";
        private String company = "";
        private String jobname = "";

        public String getStarttime() {
            return starttime;
        }

        public String getCompany() {
            return company;
        }

        public String getJobname() {
            return jobname;
        }
    }
}
