// Stand-in for Firebase Auth's InternalAuthProvider (Firebase Auth is not served): adding an ID-token listener.
package F3;

public interface a_2 {
    void b(Object listener);
}
