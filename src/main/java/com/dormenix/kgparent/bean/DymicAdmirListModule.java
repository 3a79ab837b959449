/*
 * Wraps a list of AdmirePerson entries given once at construction. There is no setter, but the
 * stored list is the caller's own reference.
 */
package com.dormenix.kgparent.bean;

import java.util.List;

public class DymicAdmirListModule {


    private List<HomeInfo.ResData.Blog.AdmirePerson> admirePersonList;

    public DymicAdmirListModule(List<HomeInfo.ResData.Blog.AdmirePerson> admirePersonList) {
        this.admirePersonList = admirePersonList;
    }

    public List<HomeInfo.ResData.Blog.AdmirePerson> getAdmirePersonList() {
        return admirePersonList;
    }

}
