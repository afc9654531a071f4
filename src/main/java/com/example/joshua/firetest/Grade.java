/*
 * Holds one record as seven text fields: address, trand, t_price, s_price, jp, floor and car.
 * Values are stored exactly as given, with no parsing or checks, so numeric-looking fields stay
 * strings and may be null. The seven-argument constructor fills every field at once, while the
 * no-argument constructor leaves all of them null, to be filled later through the setters.
 */
package com.example.joshua.firetest;

public class Grade {

    public Grade(String address, String trand, String t_price, String s_price, String jp, String floor, String car) {
        this.address = address;
        this.trand = trand;
        this.t_price = t_price;
        this.s_price = s_price;
        this.jp = jp;
        this.floor = floor;
        this.car = car;
    }

    private String address ;
    private String trand ;
    private String t_price ;
    private String s_price ;
    private String jp ;
    private String floor ;
    private String car ;






    public Grade() {
        super();
    }


    @Override
    public String toString() {
        // Reports only address and jp, with jp printed under the label name; the other five fields
        // do not appear in the text.
        return "Grade [address=" + address + ", name=" + jp + "]";
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTrand() {
        return trand;
    }

    public void setTrand(String trand) {
        this.trand = trand;
    }

    public String getT_price() {
        return t_price;
    }

    public void setT_price(String t_price) {
        this.t_price = t_price;
    }

    public String getS_price() {
        return s_price;
    }

    public void setS_price(String s_price) {
        this.s_price = s_price;
    }

    public String getJp() {
        return jp;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }
}
