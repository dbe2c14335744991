{"region":"ic-exp-big","size":64,"move":[0,1]}
