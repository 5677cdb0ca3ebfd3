/*
 * Carries a size bound and a rotate flag from a Builder into an object that has only getters. The
 * constructor copies both builder fields over the initializers, so a builder without setBound
 * gives a bound of 0, and isToRotate is true only after rotate().
 */
package top.talvenia.tourist.utils.image;

/**
 * 用于控制展示照片的配置
 */
public class DisplayPhotoConfiguration {
    private int bound = 5000;
    private boolean isToRotate = false;
    public DisplayPhotoConfiguration(Builder builder){
        this.bound = builder.bound;
        this.isToRotate = builder.isToRotate;
    }

    public int getBound() {
        return bound;
    }

    public boolean isToRotate() {
        return isToRotate;
    }

    public static class Builder {
        private int bound;
        private boolean isToRotate;

        public Builder setBound(int bound){
            this.bound = bound;
            return this;
        }

        public Builder rotate(){
            this.isToRotate = true;
            return this;
        }

        public DisplayPhotoConfiguration build(){
            return new DisplayPhotoConfiguration(this);
        }
    }
}
