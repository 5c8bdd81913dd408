/*
 * Maps a stage name to a fresh Approvers: two ids for "Stage1", three for "Stage2", none for any
 * other name.
 */
package business;

public final class ApproversProvider {

    public static Approvers getApprovers(String name){
        Approvers approvers;
        // A null name throws NullPointerException here.
        switch(name){
            case "Stage1":
                approvers = new Approvers("user1","user2");
                break;
            case "Stage2":
                approvers = new Approvers("user3","user4","user5");
                break;
            default:
                approvers = new Approvers();
                break;
        }
        return approvers;
    }

    private ApproversProvider()
    {
    }
}
