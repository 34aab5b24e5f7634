/*
 * Wraps the reject count payload that UpdateRejectCount posts as a RejectCountEvent. It holds one
 * Count with a total and separate figures for the assign, rush and random task kinds.
 */
package com.ralnerex.everyonewitnessed.entity;

public class RejectCount {

    private Count count;

    public Count getCount() {
        return count;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    public static class Count {
        private int Total;
        private int Assign;
        private int Rush;
        private int Random;

        public int getTotal() {
            return Total;
        }

        public void setTotal(int Total) {
            this.Total = Total;
        }

        public int getAssign() {
            return Assign;
        }

        public void setAssign(int Assign) {
            this.Assign = Assign;
        }

        public int getRush() {
            return Rush;
        }

        public void setRush(int Rush) {
            this.Rush = Rush;
        }

        public int getRandom() {
            return Random;
        }

        public void setRandom(int Random) {
            this.Random = Random;
        }
    }
}
