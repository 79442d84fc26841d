// Stand-in for Firestore's Firebase Auth credentials provider (Firestore is not served): the auth provider it receives, its token listener and its user refresh.
package g4;

public abstract class d_2 {
    public F3.a_2 d;
    public Object c;

    public abstract void P();
}
