/*
 * Holds one job posting as a flat set of String fields and carries it between Android components
 * as a Parcelable. MainAdapter reads a few of these fields to fill a row and puts the whole object
 * into an Intent under "data"; the receiving side rebuilds it through CREATOR, which calls the
 * Parcel constructor. writeToParcel and that constructor walk all 46 fields in the same fixed
 * order. That shared order is the only thing that puts each string back into the right field,
 * since a parcel stores the values without their names.
 */
package com.vellatra.enterprise.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Main implements Parcelable {

    /**
     * Every field is a String, even those that hold counts or codes, so callers compare values as
     * text; MainAdapter, for example, tests state with equals("1").
     */
    private String id;

    private String jobname;

    private String jobtype;

    private String btradetype;

    private String stradetype;

    private String btradetypename;

    private String stradetypename;

    private String province;

    private String city;

    private String area;

    /**
     * MainAdapter inserts this into "%s条" only while state is "1"; the text is used as it is, with
     * no number parsing.
     */
    private String jobregcount;

    private String jobdatatype;

    private String jobdate;

    private String jobtime;

    private String salary;

    private String unit;

    private String settlement;

    private String commission;

    private String welfare;

    /**
     * Unlike the other fields this name starts with a capital letter; its accessors are
     * getAddressType and setAddressType, and toString prints it under the same capitalised key.
     */
    private String AddressType;

    private String address;

    private String companyid;

    private String companyname;

    private String logo;

    private String highLight;

    /**
     * Inserted unparsed into MainAdapter's "有%s人查看了该岗位" line.
     */
    private String pv;

    /**
     * agetype, agestart and ageend sit together, as do the three height fields below; nothing in
     * this class checks that a start and end value match or that either is numeric.
     */
    private String agetype;

    private String agestart;

    private String ageend;

    private String heighttype;

    private String heightstart;

    private String heightend;

    private String sex;

    private String ncontent;

    private String mark;

    /**
     * Five separate picture slots rather than a list, so each one is written and read as its own
     * string at its own place in the parcel order.
     */
    private String pic1;

    private String pic2;

    private String pic3;

    private String pic4;

    private String pic5;

    private String recruitment;

    private String username;

    /**
     * MainAdapter splits this on '-', taking the text between the first and last dash as month and
     * the text after the last dash as day, so it needs two dashes, as in a value shaped like
     * yyyy-MM-dd.
     */
    private String cutofftime;

    private String showcity;

    /**
     * Only the exact text "1" makes MainAdapter show the applicant count and the down button and
     * lets a down click reach onDown; any other value gets the offline label.
     */
    private String state;

    private String stamp;

    /**
     * Leaves every field null; values arrive through the setters.
     */
    public Main() {
        super();
    }

    /**
     * Reads the 46 strings in exactly the order writeToParcel wrote them; adding, removing or
     * reordering a field on only one side shifts every later value into the wrong field.
     */
    protected Main(Parcel in) {
        id = in.readString();
        jobname = in.readString();
        jobtype = in.readString();
        btradetype = in.readString();
        stradetype = in.readString();
        btradetypename = in.readString();
        stradetypename = in.readString();
        province = in.readString();
        city = in.readString();
        area = in.readString();
        jobregcount = in.readString();
        jobdatatype = in.readString();
        jobdate = in.readString();
        jobtime = in.readString();
        salary = in.readString();
        unit = in.readString();
        settlement = in.readString();
        commission = in.readString();
        welfare = in.readString();
        AddressType = in.readString();
        address = in.readString();
        companyid = in.readString();
        companyname = in.readString();
        logo = in.readString();
        highLight = in.readString();
        pv = in.readString();
        agetype = in.readString();
        agestart = in.readString();
        ageend = in.readString();
        heighttype = in.readString();
        heightstart = in.readString();
        heightend = in.readString();
        sex = in.readString();
        ncontent = in.readString();
        mark = in.readString();
        pic1 = in.readString();
        pic2 = in.readString();
        pic3 = in.readString();
        pic4 = in.readString();
        pic5 = in.readString();
        recruitment = in.readString();
        username = in.readString();
        cutofftime = in.readString();
        showcity = in.readString();
        state = in.readString();
        stamp = in.readString();
    }

    /**
     * Parcelable requires this public static field named CREATOR; the platform uses it to rebuild
     * a Main from an extra such as the one MainAdapter sends under "data".
     */
    public static final Creator<Main> CREATOR = new Creator<Main>() {
        @Override
        public Main createFromParcel(Parcel in) {
            return new Main(in);
        }

        // Returns an array of the given size holding only nulls, for the platform to fill when it
        // unparcels an array of Main.
        @Override
        public Main[] newArray(int size) {
            return new Main[size];
        }
    };

    public String getId() {
        return id;
    }

    /**
     * Each setter stores the given value as it is, including null or an empty string; none of them
     * checks format.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * MainAdapter shows this as the row title.
     */
    public String getJobname() {
        return jobname;
    }

    public void setJobname(String jobname) {
        this.jobname = jobname;
    }

    public String getJobtype() {
        return jobtype;
    }

    public void setJobtype(String jobtype) {
        this.jobtype = jobtype;
    }

    public String getBtradetype() {
        return btradetype;
    }

    public void setBtradetype(String btradetype) {
        this.btradetype = btradetype;
    }

    public String getStradetype() {
        return stradetype;
    }

    public void setStradetype(String stradetype) {
        this.stradetype = stradetype;
    }

    public String getBtradetypename() {
        return btradetypename;
    }

    public void setBtradetypename(String btradetypename) {
        this.btradetypename = btradetypename;
    }

    public String getStradetypename() {
        return stradetypename;
    }

    public void setStradetypename(String stradetypename) {
        this.stradetypename = stradetypename;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getJobregcount() {
        return jobregcount;
    }

    public void setJobregcount(String jobregcount) {
        this.jobregcount = jobregcount;
    }

    public String getJobdatatype() {
        return jobdatatype;
    }

    public void setJobdatatype(String jobdatatype) {
        this.jobdatatype = jobdatatype;
    }

    public String getJobdate() {
        return jobdate;
    }

    public void setJobdate(String jobdate) {
        this.jobdate = jobdate;
    }

    public String getJobtime() {
        return jobtime;
    }

    public void setJobtime(String jobtime) {
        this.jobtime = jobtime;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSettlement() {
        return settlement;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getAddressType() {
        return AddressType;
    }

    public void setAddressType(String AddressType) {
        this.AddressType = AddressType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getHighLight() {
        return highLight;
    }

    public void setHighLight(String highLight) {
        this.highLight = highLight;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public String getAgetype() {
        return agetype;
    }

    public void setAgetype(String agetype) {
        this.agetype = agetype;
    }

    public String getAgestart() {
        return agestart;
    }

    public void setAgestart(String agestart) {
        this.agestart = agestart;
    }

    public String getAgeend() {
        return ageend;
    }

    public void setAgeend(String ageend) {
        this.ageend = ageend;
    }

    public String getHeighttype() {
        return heighttype;
    }

    public void setHeighttype(String heighttype) {
        this.heighttype = heighttype;
    }

    public String getHeightstart() {
        return heightstart;
    }

    public void setHeightstart(String heightstart) {
        this.heightstart = heightstart;
    }

    public String getHeightend() {
        return heightend;
    }

    public void setHeightend(String heightend) {
        this.heightend = heightend;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNcontent() {
        return ncontent;
    }

    public void setNcontent(String ncontent) {
        this.ncontent = ncontent;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public String getPic4() {
        return pic4;
    }

    public void setPic4(String pic4) {
        this.pic4 = pic4;
    }

    public String getPic5() {
        return pic5;
    }

    public void setPic5(String pic5) {
        this.pic5 = pic5;
    }

    public String getRecruitment() {
        return recruitment;
    }

    public void setRecruitment(String recruitment) {
        this.recruitment = recruitment;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returned unparsed; the split into month and day happens in MainAdapter.
     */
    public String getCutofftime() {
        return cutofftime;
    }

    public void setCutofftime(String cutofftime) {
        this.cutofftime = cutofftime;
    }

    public String getShowcity() {
        return showcity;
    }

    public void setShowcity(String showcity) {
        this.showcity = showcity;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    /**
     * Lists all 46 fields in declaration order, each value between single quotes; a null field
     * prints as 'null'.
     */
    @Override
    public String toString() {
        return "Main{" +
                "id='" + id + '\'' +
                ", jobname='" + jobname + '\'' +
                ", jobtype='" + jobtype + '\'' +
                ", btradetype='" + btradetype + '\'' +
                ", stradetype='" + stradetype + '\'' +
                ", btradetypename='" + btradetypename + '\'' +
                ", stradetypename='" + stradetypename + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", area='" + area + '\'' +
                ", jobregcount='" + jobregcount + '\'' +
                ", jobdatatype='" + jobdatatype + '\'' +
                ", jobdate='" + jobdate + '\'' +
                ", jobtime='" + jobtime + '\'' +
                ", salary='" + salary + '\'' +
                ", unit='" + unit + '\'' +
                ", settlement='" + settlement + '\'' +
                ", commission='" + commission + '\'' +
                ", welfare='" + welfare + '\'' +
                ", AddressType='" + AddressType + '\'' +
                ", address='" + address + '\'' +
                ", companyid='" + companyid + '\'' +
                ", companyname='" + companyname + '\'' +
                ", logo='" + logo + '\'' +
                ", highLight='" + highLight + '\'' +
                ", pv='" + pv + '\'' +
                ", agetype='" + agetype + '\'' +
                ", agestart='" + agestart + '\'' +
                ", ageend='" + ageend + '\'' +
                ", heighttype='" + heighttype + '\'' +
                ", heightstart='" + heightstart + '\'' +
                ", heightend='" + heightend + '\'' +
                ", sex='" + sex + '\'' +
                ", ncontent='" + ncontent + '\'' +
                ", mark='" + mark + '\'' +
                ", pic1='" + pic1 + '\'' +
                ", pic2='" + pic2 + '\'' +
                ", pic3='" + pic3 + '\'' +
                ", pic4='" + pic4 + '\'' +
                ", pic5='" + pic5 + '\'' +
                ", recruitment='" + recruitment + '\'' +
                ", username='" + username + '\'' +
                ", cutofftime='" + cutofftime + '\'' +
                ", showcity='" + showcity + '\'' +
                ", state='" + state + '\'' +
                ", stamp='" + stamp + '\'' +
                '}';
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes one string per field in the order the Parcel constructor reads them, and ignores
     * flags; writeString accepts null and the matching readString returns null, so unset fields
     * survive the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(jobname);
        dest.writeString(jobtype);
        dest.writeString(btradetype);
        dest.writeString(stradetype);
        dest.writeString(btradetypename);
        dest.writeString(stradetypename);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeString(jobregcount);
        dest.writeString(jobdatatype);
        dest.writeString(jobdate);
        dest.writeString(jobtime);
        dest.writeString(salary);
        dest.writeString(unit);
        dest.writeString(settlement);
        dest.writeString(commission);
        dest.writeString(welfare);
        dest.writeString(AddressType);
        dest.writeString(address);
        dest.writeString(companyid);
        dest.writeString(companyname);
        dest.writeString(logo);
        dest.writeString(highLight);
        dest.writeString(pv);
        dest.writeString(agetype);
        dest.writeString(agestart);
        dest.writeString(ageend);
        dest.writeString(heighttype);
        dest.writeString(heightstart);
        dest.writeString(heightend);
        dest.writeString(sex);
        dest.writeString(ncontent);
        dest.writeString(mark);
        dest.writeString(pic1);
        dest.writeString(pic2);
        dest.writeString(pic3);
        dest.writeString(pic4);
        dest.writeString(pic5);
        dest.writeString(recruitment);
        dest.writeString(username);
        dest.writeString(cutofftime);
        dest.writeString(showcity);
        dest.writeString(state);
        // stamp is written last and read last, so a new field added after it here must also be
        // read after stamp in the Parcel constructor.
        dest.writeString(stamp);
    }
}
